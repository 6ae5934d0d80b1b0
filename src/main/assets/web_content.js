(function () {
    var description = document.querySelector('meta[name="description"]');
    var image = document.querySelector('img');
    control.getContent(document.title,
        description ? description.getAttribute('content') : '',
        image ? image.src : '');
})();
